/*
 * An empty Contract implementation, the type ContractProvider.createContract returns.
 */
package app.impl;

import app.core.Contract;

public class ContractImpl implements Contract {
}
