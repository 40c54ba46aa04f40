package com.wiyun.game;

import java.nio.charset.StandardCharsets;

/**
 * A text field of a multipart body.
 */
class ChallengeItem extends FormPart {
    private final String name;
    private final String value;

    ChallengeItem(String name, String value) {
        this.name = name;
        this.value = value;
    }

    String getName() {
        return name;
    }

    String getValue() {
        return value;
    }

    @Override
    String getHeaders() {
        // The name goes into the quoted header unchanged, so it must hold no quote or line break.
        return "Content-Disposition: form-data; name=\"" + name + "\"\r\n";
    }

    @Override
    byte[] getContent() {
        // Sent as UTF-8 bytes, so FormPart counts bytes, not characters.
        return value.getBytes(StandardCharsets.UTF_8);
    }
}
