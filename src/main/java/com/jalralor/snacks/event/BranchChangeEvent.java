/*
 * Carries a Coverage value in a package-private field set only by the constructor.
 */
package com.jalralor.snacks.event;

import com.jalralor.snacks.entity.Coverage;

public class BranchChangeEvent {
    Coverage coverage;

    public BranchChangeEvent(Coverage coverage) {
        this.coverage = coverage;
    }
}
