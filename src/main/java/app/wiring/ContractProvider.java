/*
 * Returns a new ContractImpl from each createContract call.
 */
package app.wiring;

import app.base.BaseContractProvider;
import app.core.Contract;
import app.impl.ContractImpl;

public class ContractProvider extends BaseContractProvider {
    @Override
    public Contract createContract() {
        return new ContractImpl();
    }
}
