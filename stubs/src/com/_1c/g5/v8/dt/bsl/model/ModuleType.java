package com._1c.g5.v8.dt.bsl.model;

import host.Model;

/**
 * Stand-in for the host IDE: the enum ModuleType of the BSL language model.
 */
public enum ModuleType
    implements Model.Literal
{
    BOT_MODULE,
    COMMAND_MODULE,
    COMMON_MODULE,
    EXTERNAL_CONN_MODULE,
    FORM_MODULE,
    HTTP_SERVICE_MODULE,
    INTEGRATION_SERVICE_MODULE,
    MANAGED_APP_MODULE,
    MANAGER_MODULE,
    OBJECT_MODULE,
    ORDINARY_APP_MODULE,
    RECORDSET_MODULE,
    SESSION_MODULE,
    WEB_SERVICE_MODULE,
    WEB_SOCKET_CLIENT_MODULE;
}
