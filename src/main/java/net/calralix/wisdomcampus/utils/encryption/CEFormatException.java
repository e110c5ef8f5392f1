/*
 * An IOException that carries only a message string.
 */
package net.calralix.wisdomcampus.utils.encryption;

import java.io.IOException;

public class CEFormatException extends IOException {
    public CEFormatException(String info) {
        super(info);
    }
}
