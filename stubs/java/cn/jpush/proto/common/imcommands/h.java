// Stand-in for the push SDK's command payload: a plain holder of the timestamp, the dev secret
// and the values a subclass of i gives it.
package cn.jpush.proto.common.imcommands;

public class h {

    public final long a;
    public final String b;
    public final Object[] c;

    public h(long a, String b, Object... c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }
}
