package com.gprinter.command;

import java.util.Vector;

/**
 * Stand-in for the label printer vendor's SDK, which is not served: turns a built command into the
 * bytes sent to the printer.
 */
public class GpUtils {
    public static byte[] ByteTo_byte(Vector<Byte> vector) {
        byte[] bytes = new byte[vector.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = vector.get(i);
        }
        return bytes;
    }
}
