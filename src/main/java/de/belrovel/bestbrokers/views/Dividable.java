package de.belrovel.bestbrokers.views;

/**
 * DetailView.dispatchDraw checks DetailView.Dividable, not this interface. A view must implement
 * the nested one to affect its divider.
 */
public interface Dividable {

    boolean drawDivider(); // true to draw a divider below this item
    int getDividerOffsetLeft(int parentPadding);
    int getDividerOffsetTop(int parentPadding);
    int getDividerOffsetRight(int parentPadding);
    int getDividerOffsetBottom(int parentPadding);
}
