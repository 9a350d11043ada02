package cn.ixvanor.guangyulol.bean;

/**
 * A related game, as MyBottomFragment once took them.
 */
public class Related {
}
