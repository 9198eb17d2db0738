/*
 * Keeps a static table mapping each ChatEventStatus ordinal to an int, set once when the class is
 * first loaded.
 */
package com.melvinia.beacon.internal.chat.domain.chat.switchmap;

import com.melvinia.beacon.internal.chat.model.ChatEventStatus;

public final class ChatEventStatusSwitchMapTwo {
    public static final int[] $SwitchMap$com$melvinia$beacon$internal$chat$model$ChatEventStatus;
    static {
        $SwitchMap$com$melvinia$beacon$internal$chat$model$ChatEventStatus = new int[ChatEventStatus.values().length];
        // Only failed is given code 1; the new array starts zeroed, so all other statuses map to
        // 0.
        $SwitchMap$com$melvinia$beacon$internal$chat$model$ChatEventStatus[ChatEventStatus.failed.ordinal()] = 1;
    }
}
