package com.gallevel.games.cartados.services;

import com.gallevel.games.cartados.AppData;
import com.gallevel.games.cartados.baseProxy.BaseProxy;
import com.gallevel.games.cartados.baseProxy.BaseProxyDelegate;

import java.util.Map;

/**
 * Lista de noticias: un array JSON de strings, la mas nueva primero. Sin VO, el delegate recibe el
 * texto tal cual.
 */
public class NewsProxy extends BaseProxy {

	public NewsProxy(BaseProxyDelegate delegate) {
		// BaseProxy une host y servicio con "%s/%s": el host va sin la barra final
		super(delegate, AppData.getInstance().getHost().replaceAll("/$", ""));
	}

	@Override
	public String service() {
		return "news/getall";
	}

	@Override
	public String expectdJSONClass() {
		return "java.util.ArrayList";
	}

	@Override
	public int maxCacheTime() {
		return 60;
	}

	@Override
	public Map<String, String> params() {
		return null;
	}
}
