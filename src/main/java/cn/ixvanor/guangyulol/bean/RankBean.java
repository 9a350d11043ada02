package cn.ixvanor.guangyulol.bean;

/**
 * A game of the ranking.
 */
public class RankBean extends AppBean {
}
