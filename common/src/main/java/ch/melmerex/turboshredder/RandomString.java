package ch.melmerex.turboshredder;

import java.security.SecureRandom;
import java.util.Random;

/**
 * Makes random names of letters and digits, which the Shredders give to files before deleting them.
 */
public class RandomString
{
    private static final String SYMBOLS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    private final Random random = new SecureRandom();

    public String nextString(int length)
    {
        char[] name = new char[length];
        for(int i = 0; i < length; i++)
            name[i] = SYMBOLS.charAt(random.nextInt(SYMBOLS.length()));
        return new String(name);
    }
}
