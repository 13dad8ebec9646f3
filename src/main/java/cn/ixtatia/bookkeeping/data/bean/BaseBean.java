/*
 * Common parent that makes every bean extending it Java-serializable.
 */
package cn.ixtatia.bookkeeping.data.bean;

import java.io.Serializable;

public class BaseBean implements Serializable {
}
