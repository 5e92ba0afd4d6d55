// Stand-in for the push SDK's command 9 (see i.a(json, command)): a plain payload of one text
// field, read from JSON and handed to h.
package cn.jpush.proto.common.imcommands;

public class f extends i {

    @com.google.gson.jpush.annotations.a
    protected String a;

    @Override
    h a(long timestamp, String devSecret) {
        return new h(timestamp, devSecret, a);
    }
}
