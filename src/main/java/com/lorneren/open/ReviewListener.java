/*
 * Callback reporting which choice the player made in the store review prompt.
 */
package com.lorneren.open;

/**
 * 商店评价回调
 */
public interface ReviewListener {

    void onClickReview();

    void onClickRefused();

    void onClickNextTime();
}
