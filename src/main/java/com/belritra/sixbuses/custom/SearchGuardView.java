package com.belritra.sixbuses.custom;

/**
 * Names the listener of the search-result guide; the guide itself is SearchGuardViewNew.
 */
public class SearchGuardView {

    public interface onSearchGuardListener {
        void onGotIt();
    }
}
