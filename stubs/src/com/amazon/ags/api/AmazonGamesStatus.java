// Stand-in for Amazon GameCircle (a game service, not rebuilt): in memory, for one local player.
// Why the service is not ready; the stand-in is always ready, so it never names a status.
package com.amazon.ags.api;

public enum AmazonGamesStatus {
}
