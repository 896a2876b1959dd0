/*
 * Stand-in for the commercial Chilkat library's com.chilkatsoft.CkGlobal (its licence unlock),
 * which is not available here. The licence check stays in force: UnlockBundle always refuses and
 * the unlock status stays 0, whatever key is given.
 */
package com.chilkatsoft;

public class CkGlobal {

    public int get_UnlockStatus() {
        return 0;
    }

    public boolean UnlockBundle(String unlockCode) {
        // Always false whatever code is given, unlike Chilkat's UnlockBundle, which returns true
        // when the unlock succeeds.
        return false;
    }
}
