package com.ralrorix.pushads;

/**
 * Runs the queued ad downloads for the receiver that woke it.
 */
final class AdController {
    /**
     * The receiver whose application context the downloads use.
     */
    final AdsReceiver service;

    AdController(AdsReceiver service) {
        this.service = service;
    }
}
