/*
 * Draws one row of the accounts list for a lazy list item index. It takes the AccountRecord at
 * that index, works out whether the row is expanded and whether busy is set, and passes both to
 * AccountsScreenKt.AccountRow together with four callbacks. The callbacks toggle the row, request
 * a one-time code, deactivate the account and confirm deactivation. Each is kept in the composer's
 * remembered slots and rebuilt only when a state holder or object it is keyed on changes. Every
 * row shares the same MutableState holders, so one expandedAccountId value expands only the rows
 * whose id matches it.
 */
package com.belrator.app.accounts;

import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.MutableState;

import com.belrator.app.cloud.AccountCommands;

import java.util.List;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;

import kotlinx.coroutines.CoroutineScope;

/** Contenido de cada fila de la lista de cuentas. */
public final class AccountItemContent implements Function4<LazyItemScope, Integer, Composer, Integer, Unit> {
    /**
     * Elements are cast to AccountRecord when read, so any other element type makes invoke throw
     * ClassCastException.
     */
    private final List<?> items;
    /**
     * Passed unchanged to the AccountRow call of every row.
     */
    private final AccountRecord actor;
    private final MutableState expandedAccountId;
    private final MutableState errorMessage;
    private final CoroutineScope scope;
    private final MutableState oneTimeCode;
    private final MutableState oneTimeCodeOwner;
    private final AccountCommands commands;
    private final MutableState pendingDeactivationId;
    /**
     * Read as a Boolean and unboxed, so a null value throws NullPointerException.
     */
    private final MutableState busy;

    public AccountItemContent(List<?> items, AccountRecord actor, MutableState expandedAccountId,
            MutableState errorMessage, CoroutineScope scope, MutableState oneTimeCode,
            MutableState oneTimeCodeOwner, AccountCommands commands, MutableState pendingDeactivationId,
            MutableState busy) {
        this.items = items;
        this.actor = actor;
        this.expandedAccountId = expandedAccountId;
        this.errorMessage = errorMessage;
        this.scope = scope;
        this.oneTimeCode = oneTimeCode;
        this.oneTimeCodeOwner = oneTimeCodeOwner;
        this.commands = commands;
        this.pendingDeactivationId = pendingDeactivationId;
        this.busy = busy;
    }

    /**
     * Bridge for the boxed Function4 signature; unboxing index and changed means null arguments
     * throw NullPointerException.
     */
    @Override
    public Unit invoke(LazyItemScope itemScope, Integer index, Composer composer, Integer changed) {
        invoke(itemScope, index.intValue(), composer, changed.intValue());
        return Unit.INSTANCE;
    }

    public void invoke(LazyItemScope itemScope, int index, Composer composer, int changed) {
        ComposerKt.sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma");
        int dirty;
        // When the caller's flags under mask 6 are unset, the item scope is compared here and 4 or
        // 2 is recorded so the skip test below knows whether it changed; the index gets the same
        // treatment with 32 or 16.
        if ((changed & 6) == 0) {
            dirty = changed | (composer.changed(itemScope) ? 4 : 2);
        } else {
            dirty = changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= composer.changed(index) ? 32 : 16;
        }
        // The body runs unless the dirty flags show nothing changed; otherwise the group is
        // skipped and the previous row output stays.
        if (composer.shouldExecute((dirty & 0x93) != 146, dirty & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(802480018, dirty, -1,
                        "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)");
            }
            AccountRecord account = (AccountRecord) items.get(index);
            composer.startReplaceGroup(167942215);
            ComposerKt.sourceInformation(composer,
                    "CN(account)*195@8774L157,199@8961L79,200@9074L312,207@9419L70,190@8580L924:AccountsScreen.kt#iv5vt6");
            // With Objects.equals, a null expanded id leaves every row with a non-null id
            // collapsed.
            boolean expanded = Objects.equals(expandedAccountId.getValue(), account.getId());
            boolean isBusy = (Boolean) busy.getValue();

            ComposerKt.sourceInformationMarkerStart(composer, 1390896253, "CC(remember):AccountsScreen.kt#9igjgp");
            boolean toggleChanged = composer.changed(expandedAccountId) | composer.changedInstance(account)
                    | composer.changed(errorMessage);
            // Remembered slots are read by position, so the four blocks must keep this order; on
            // the first composition the slot holds Empty and the action is built.
            Object toggle = composer.rememberedValue();
            if (toggleChanged || toggle == Composer.Companion.getEmpty()) {
                toggle = (Function0) new AccountRowToggleAction(account, expandedAccountId, errorMessage);
                composer.updateRememberedValue(toggle);
            }
            Function0 onToggle = (Function0) toggle;
            ComposerKt.sourceInformationMarkerEnd(composer);

            ComposerKt.sourceInformationMarkerStart(composer, 1390902159, "CC(remember):AccountsScreen.kt#9igjgp");
            // A change in any of these keys replaces the callback, so an action holding an old
            // scope, account or commands object is not kept.
            boolean codeChanged = composer.changed(errorMessage) | composer.changedInstance(scope)
                    | composer.changed(oneTimeCode)
                    | composer.changed(oneTimeCodeOwner) | composer.changedInstance(account)
                    | composer.changedInstance(commands);
            Object code = composer.rememberedValue();
            if (codeChanged || code == Composer.Companion.getEmpty()) {
                code = (Function0) new AccountRowCodeAction(account, commands, scope, busy, errorMessage,
                        oneTimeCode, oneTimeCodeOwner);
                composer.updateRememberedValue(code);
            }
            Function0 onRequestOneTimeCode = (Function0) code;
            ComposerKt.sourceInformationMarkerEnd(composer);

            ComposerKt.sourceInformationMarkerStart(composer, 1390906008, "CC(remember):AccountsScreen.kt#9igjgp");
            boolean deactivateChanged = composer.changed(pendingDeactivationId) | composer.changedInstance(account)
                    | composer.changed(errorMessage) | composer.changedInstance(scope)
                    | composer.changed(oneTimeCode)
                    | composer.changed(oneTimeCodeOwner) | composer.changedInstance(commands);
            Object deactivate = composer.rememberedValue();
            if (deactivateChanged || deactivate == Composer.Companion.getEmpty()) {
                // Stored as a Function1, so AccountRow calls it with one argument; the confirm
                // action below works the same way.
                deactivate = (Function1) new AccountRowDeactivateAction(account, pendingDeactivationId, commands,
                        scope, busy, errorMessage, oneTimeCode, oneTimeCodeOwner);
                composer.updateRememberedValue(deactivate);
            }
            Function1 onDeactivate = (Function1) deactivate;
            ComposerKt.sourceInformationMarkerEnd(composer);

            ComposerKt.sourceInformationMarkerStart(composer, 1390916806, "CC(remember):AccountsScreen.kt#9igjgp");
            boolean confirmChanged = composer.changed(errorMessage) | composer.changedInstance(scope)
                    | composer.changed(oneTimeCode)
                    | composer.changed(oneTimeCodeOwner) | composer.changedInstance(commands)
                    | composer.changedInstance(account);
            Object confirm = composer.rememberedValue();
            if (confirmChanged || confirm == Composer.Companion.getEmpty()) {
                confirm = (Function1) new AccountRowConfirmAction(commands, account, scope, busy, errorMessage,
                        oneTimeCode, oneTimeCodeOwner);
                composer.updateRememberedValue(confirm);
            }
            Function1 onConfirmDeactivate = (Function1) confirm;
            ComposerKt.sourceInformationMarkerEnd(composer);

            AccountsScreenKt.AccountRow(account, actor, expanded, isBusy, onToggle, onRequestOneTimeCode,
                    onDeactivate, onConfirmDeactivate, composer,
                    AccountRecord.$stable | AccountRecord.$stable << 3);
            // Closes the replace group opened before the remember blocks; start and end must pair
            // on the path that runs.
            composer.endReplaceGroup();
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
            return;
        }
        // Nothing relevant changed, so the composer keeps the earlier output of this row.
        composer.skipToGroupEnd();
    }
}
