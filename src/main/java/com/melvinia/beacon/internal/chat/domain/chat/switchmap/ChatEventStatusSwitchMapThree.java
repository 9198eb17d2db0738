/*
 * Holds a static int table indexed by ChatEventStatus ordinal, where failed reads 1 and every
 * other status reads 0.
 */
package com.melvinia.beacon.internal.chat.domain.chat.switchmap;

import com.melvinia.beacon.internal.chat.model.ChatEventStatus;

public final class ChatEventStatusSwitchMapThree {
    public static final int[] $SwitchMap$com$melvinia$beacon$internal$chat$model$ChatEventStatus;
    static {
        // Sizing by values().length keeps every constant's ordinal inside the array bounds, even
        // when constants are added to the enum.
        $SwitchMap$com$melvinia$beacon$internal$chat$model$ChatEventStatus = new int[ChatEventStatus.values().length];
        $SwitchMap$com$melvinia$beacon$internal$chat$model$ChatEventStatus[ChatEventStatus.failed.ordinal()] = 1;
    }
}
