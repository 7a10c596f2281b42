/*
 * Checks that a MultiThreadRandom built on a Random with a block size of 64 fills every 64-byte
 * buffer with new bytes, and that its thread ends within five seconds after stopThread.
 */
package ch.melmerex.turboshredder;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.Random;

import org.junit.jupiter.api.Test;

class MultiThreadRandomTest
{
    @Test
    void everyCallGetsFreshRandomBytes() throws Exception {
        MultiThreadRandom r = new MultiThreadRandom(new Random(), 64);
        byte[] a = new byte[64];
        byte[] b = new byte[64];
        r.getNextBytes(a);
        r.getNextBytes(b);
        assertFalse(Arrays.equals(new byte[64], a));
        assertFalse(Arrays.equals(a, b));

        // A buffer one byte shorter than the block size must be rejected with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> r.getNextBytes(new byte[63]));

        r.stopThread();
        r.join(5000);
        assertFalse(r.isAlive());
    }
}
