/*
 * Callback contract for any code that takes a map keyed by strings.
 */
package com.bradaria.sdkplay.activity;

import java.util.Map;

public interface MapConsumer {
    /**
     * 模拟一个消费者，用来处理map表
     *
     * @param consumeMap 要被消费的map
     */
    void accept(Map<String, ? extends Object> consumeMap);
}
