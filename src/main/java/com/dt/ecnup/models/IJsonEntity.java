package com.dt.ecnup.models;

import java.io.Serializable;

import net.pridera.framework.exception.ServerException;

/**
 * Entity loaded from a URL: implementers give the URL and a cache time, and parse JSON into their
 * own type.
 */
public interface IJsonEntity<T extends IJsonEntity<T>> extends Serializable, Cloneable {
    // 获取URL地址
    public String getUrl();

    // URL对应的Json数据结构
    public T parseJson2Entity(String json) throws ServerException;

    public int getCacheTime();
}
