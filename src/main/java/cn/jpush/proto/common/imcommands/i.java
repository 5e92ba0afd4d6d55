/*
 * Turns a JSON string into one of several subclasses chosen by an integer command code, and lets
 * each instance build a command object from its two long fields. The static factory picks a class
 * in the switch, hands the JSON and that class to the shared static e, and casts the result. A
 * concrete subclass supplies the payload through the abstract a(long, String). The final a(String)
 * calls it with g and wraps the payload together with f_3.
 */
package cn.jpush.proto.common.imcommands;

import com.google.gson.jpush.r;

public abstract class i {

    protected static com.google.gson.jpush.k e = new r().a().b();

    public static i a(String json, int command) {
        Class type = null;
        switch (command) {
            case 8:
                type = c.class;
                break;
            case 1:
                type = j.class;
                break;
            case 2:
                type = k.class;
                break;
            case 4:
                type = g.class;
                break;
            case 3:
                type = m_2.class;
                break;
            case 18:
                type = a.class;
                break;
            case 19:
                type = d.class;
                break;
            case 11:
                type = e.class;
                break;
            case 12:
                type = n.class;
                break;
            case 9:
                type = f.class;
                break;
            case 10:
                type = b.class;
                break;
            // Unknown command codes print a message and return null, so callers must check for
            // null before use.
            default:
                System.out.println("Unhandled command - " + command);
                return null;
        }
        return (i) e.a(json, type);
    }

    @com.google.gson.jpush.annotations.a
    protected long f_3 = 0L;

    @com.google.gson.jpush.annotations.a
    protected long g = 0L;

    /**
     * The payload is built from g and the given secret, while f_3 goes into the returned object
     * unchanged.
     */
    public final cn.jpush.proto.common.commands.b a(String devSecret) {
        h payload = a(this.g, devSecret);
        return new cn.jpush.proto.common.commands.b(this.f_3, payload);
    }

    abstract h a(long timestamp, String devSecret);
}
