package cpcl;

/**
 * Stand-in for the HANYIN printer vendor's SDK, which is not served: HYLabelPrintCommand only
 * creates one; nothing of it is called.
 */
public class PublicFunction {
}
