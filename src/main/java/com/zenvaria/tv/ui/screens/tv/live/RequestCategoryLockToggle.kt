package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import com.zenvaria.tv.data.model.Profile

/** Bound reference to the screen's request for locking or unlocking a category. */
internal class RequestCategoryLockToggle(
    private val currentProfile: Profile?,
    private val showMissingProfilePinDialogState: MutableState<Boolean>,
    private val lockedGroupPinErrorState: MutableState<String?>,
    private val pendingLockedGroupActionState: MutableState<LockedGroupPinAction?>
) : Function3<String?, String?, Boolean, Unit> {
    /**
     * Both category strings are nullable and are forwarded unchanged, and so is the flag.
     */
    override fun invoke(categoryId: String?, categoryName: String?, locked: Boolean) {
        // The profile is captured at construction and may be null. The three dialog values are
        // passed as state holders, so any write lands in the screen's state.
        requestCategoryLockToggle(currentProfile, showMissingProfilePinDialogState, lockedGroupPinErrorState, pendingLockedGroupActionState, categoryId, categoryName, locked)
    }
}
