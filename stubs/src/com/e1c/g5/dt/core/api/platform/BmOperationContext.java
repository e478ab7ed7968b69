package com.e1c.g5.dt.core.api.platform;

import com._1c.g5.v8.bm.core.IBmTransaction;
import com._1c.g5.v8.dt.core.platform.IBmModelManager;
import com.e1c.g5.dt.core.api.naming.INamingService;

/**
 * Stand-in for the host IDE: the services and the transaction of an operation on a model.
 */
public class BmOperationContext
{
    private final IBmTransaction transaction;

    public BmOperationContext(INamingService namingService, IBmModelManager modelManager, IBmTransaction transaction)
    {
        this.transaction = transaction;
    }

    public IBmTransaction getTransaction()
    {
        return transaction;
    }
}
