/*
 * An IOException subtype with no message and no extra state.
 */
package net.calralix.wisdomcampus.utils.encryption;

import java.io.IOException;

public class CEStreamExhausted extends IOException {
}
