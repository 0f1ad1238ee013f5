/*
 * Handles a map by first finishing every activity tracked in ActivityStack and then passing the
 * map to the LoginServiceImpl given at construction, which stores it as login state.
 */
package com.bradaria.sdkplay.activity;

import com.bradaria.newsdkplay.core.LoginServiceImpl;

import java.util.Map;

public final class MapStorageWriter implements MapConsumer {

    private final LoginServiceImpl storageService;

    public MapStorageWriter(LoginServiceImpl localStorageService) {
        this.storageService = localStorageService;
    }

    /**
     * 实现消费者的服务
     * @param dataMap 要被存储的map
     */
    @Override
    public void accept(Map<String, ? extends Object> dataMap) {
        ActivityStack.finishAll();
        this.storageService.setLoginState(dataMap);
    }
}
