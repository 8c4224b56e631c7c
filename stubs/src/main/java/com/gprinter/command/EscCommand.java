package com.gprinter.command;

/**
 * Stand-in for the label printer vendor's SDK, which is not served: only the switch that the
 * label commands take.
 */
public class EscCommand {
    public enum ENABLE {
        OFF,
        ON
    }
}
