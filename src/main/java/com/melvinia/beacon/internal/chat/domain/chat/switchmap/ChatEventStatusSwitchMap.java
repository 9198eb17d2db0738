/*
 * Builds a static lookup table that turns a ChatEventStatus ordinal into an int code, with failed
 * as the only status marked.
 */
package com.melvinia.beacon.internal.chat.domain.chat.switchmap;

import com.melvinia.beacon.internal.chat.model.ChatEventStatus;

public final class ChatEventStatusSwitchMap {
    public static final int[] $SwitchMap$com$melvinia$beacon$internal$chat$model$ChatEventStatus;
    static {
        $SwitchMap$com$melvinia$beacon$internal$chat$model$ChatEventStatus = new int[ChatEventStatus.values().length];
        // Every other status keeps Java's default 0, so looking up by ordinal gives 1 for failed
        // and 0 for the rest.
        $SwitchMap$com$melvinia$beacon$internal$chat$model$ChatEventStatus[ChatEventStatus.failed.ordinal()] = 1;
    }
}
