package com.dornedex.recycle.net;

import com.lorlebex.recovery.api.BaseAPI;

/**
 * 服务器地址配置
 *
 */
public class ApiConfig extends BaseAPI {

}
