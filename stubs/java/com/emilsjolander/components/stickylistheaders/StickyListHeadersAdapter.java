package com.emilsjolander.components.stickylistheaders;

/**
 * Bridge from the old StickyListHeaders package the code names to the real
 * se.emilsjolander.stickylistheaders 2.7.0: the same adapter interface (getHeaderView,
 * getHeaderId).
 */
public interface StickyListHeadersAdapter extends se.emilsjolander.stickylistheaders.StickyListHeadersAdapter {
}
