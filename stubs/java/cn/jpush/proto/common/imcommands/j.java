// Stand-in for the push SDK's command 1 (see i.a(json, command)): a plain payload of a text and
// a number field, read from JSON and handed to h; c is local state, not read from JSON.
package cn.jpush.proto.common.imcommands;

public class j extends i {

    @com.google.gson.jpush.annotations.a
    protected String a;

    @com.google.gson.jpush.annotations.a
    protected long b;

    protected String c;

    @Override
    h a(long timestamp, String devSecret) {
        return new h(timestamp, devSecret, a, b);
    }
}
