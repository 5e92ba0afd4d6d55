/*
 * Two tests hand i.a a JSON string and a number, then assert which type comes back and which field
 * values it holds. They also check what calling a with a string on the parsed object returns.
 */
package cn.jpush.proto.common.imcommands;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ITest {

    @Test
    public void parsesByCommandAndReadsOnlyAnnotatedFields() {
        i parsed = i.a("{\"f_3\":7,\"g\":1234,\"a\":\"hello\",\"b\":42,\"c\":\"ignored\"}", 1);
        assertTrue(parsed instanceof j);
        j command = (j) parsed;
        assertEquals(7L, command.f_3);
        assertEquals(1234L, command.g);
        assertEquals("hello", command.a);
        assertEquals(42L, command.b);
        // The JSON carries a value under c, yet the test expects c to stay null.
        assertNull(command.c);

        assertTrue(i.a("{\"a\":\"x\"}", 3) instanceof m_2);
        assertTrue(i.a("{\"a\":\"x\"}", 11) instanceof e);
        // A number the test maps to no type, 99 here, is expected to yield null.
        assertNull(i.a("{\"a\":\"x\"}", 99));
    }

    @Test
    public void buildsCommandFromIdAndPayload() {
        i parsed = i.a("{\"f_3\":7,\"g\":1234,\"a\":\"hello\",\"b\":42}", 1);
        cn.jpush.proto.common.commands.b built = parsed.a("secret");
        assertEquals(7L, built.a);
        assertEquals(1234L, built.b.a);
        assertEquals("secret", built.b.b);
        // The parsed a and b are expected in built.b.c in that order, the number as a Long.
        assertArrayEquals(new Object[] {"hello", 42L}, built.b.c);
    }
}
