// Stand-in for the push SDK's outgoing command: holds the id (i.f_3) and the payload (h) that
// imcommands.i.a(devSecret) builds it from.
package cn.jpush.proto.common.commands;

import cn.jpush.proto.common.imcommands.h;

public class b {

    public final long a;
    public final h b;

    public b(long a, h b) {
        this.a = a;
        this.b = b;
    }
}
