/*
 * Callback that receives the list of ad offers once it has been loaded.
 */
package com.ralrorix.openads;

import java.util.List;

interface AdsListListener {
    void onOffersLoaded(List<AdsOffer> offers);
}
