/*
 * Timeout values in seconds. ClientManager applies CONNECT_TIMEOUT as its read timeout.
 */
package cn.ixtatia.bookkeeping.network;

public class Timeouts {
    public static final int CONNECT_TIMEOUT = 30;
    public static final int READ_TIMEOUT = 20;
}
