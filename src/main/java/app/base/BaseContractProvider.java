package app.base;

import app.core.Contract;

/**
 * Asks its subclass for the contract to use.
 */
public abstract class BaseContractProvider {
    /**
     * Subclasses choose the concrete contract; callers see only the Contract interface.
     */
    public abstract Contract createContract();
}
