package com.gallevel.games.cartados.baseProxy;

import android.os.AsyncTask;
import android.util.Log;

import com.gallevel.games.cartados.MyApplication;
import com.gallevel.games.cartados.baseProxy.errors.GenericError;
import com.gallevel.games.cartados.baseProxy.errors.InternetError;
import com.gallevel.games.cartados.utils.ConnectionDetector;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for one REST call. Subclasses give the service path, params, expected JSON shape and VO
 * class, and every outcome reaches the delegate.
 */
public abstract class BaseProxy implements RestClientDelegate  {

	/**
	 * Must be overriten.
	 * @return Service path (without the hostname).
	 */
    abstract public String service();
    /**
     * Host and service path joined by a slash, e.g. host "H" and service "scores" give "H/scores".
     */
    static final String BASE_URL = "%s/%s";
    String host = null;
    String response;
    int errorCode;

    public BaseProxy(BaseProxyDelegate delegate, String Host){
        super();
        this.delegate = delegate;
        this.host = Host;
    }

    //GETTER Y SETTER
    /**
     * getter de la respuesta del servidor, de utilizar hacerlo de forma sincronica
     * @return respuesta del servidor en formato de string
     */
    public String getResponse() {
		return response;
	}

	//SETTER
	/**
	 * @param Response respuesta del servidor en formato de string
	 */
	public void setResponse(String Response) {
		this.response = Response;
	}

	/**
	 *  The connection method of a proxy call.
	 * @return an entry of the enumeration defined for requests type.
	 */
	public RequestMethod getRequestMethod(){
		return RequestMethod.GET;
	};
	
    /**
     * The expected JSON class name; "java.util.ArrayList" parses the response as an array, anything else as an object.
     */
    abstract public String expectdJSONClass();

    /**
     *  The string class name of the expected VO. Override if you need to parse the response.
     * @return Fully qualified class name, or null to skip parsing.
     */
    public String expectedVOType(){return null;}

    /**
     * Validate if the system have internet.
     * @return Bolean result.
     */
    public Boolean internetAvaliable(){
        return new ConnectionDetector(MyApplication.getContext()).isConnectingToInternet();
    };

    /**
     * Cache lifetime in seconds. With 0, cached data never counts as fresh, because an age under 0
     * ms is never true.
     */
    public int maxCacheTime(){return 0;};
    public int getHttpErrorCode() {
		return errorCode;
	};
	/**
     * The proxy delegate.
     */
    BaseProxyDelegate delegate = null;

    /**
     * The proxy local mock data. Override if you need to return mocked response.
     * @return The moked response. Return null if you don't need to return a mocked response.
     */
    public String mokedService() {return null;}

	abstract public Map<String, String> params();

    /**
     * Runs the request, using the mocked or cached response when available.
     */
    public void execute(){
        // Offline calls fail at once with no client, so RequestFail reports an InternetError.
        if(!this.internetAvaliable())
            this.RequestFail(null);
        else {

            RestClient request = new RestClient(this.composeURL(), true);
            Map<String, String> params = this.params();

            if (params != null) {
                Iterator it = params.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry param = (Map.Entry) it.next();
                    request.addParam((String) param.getKey(), (String) param.getValue());
                }
            }

            try {
                // A mock wins over cache and network. It goes through RequestSucess, so it is
                // written to the cache too.
                if (this.mokedService() != null) {
                    this.RequestSucess(this.mokedService(), request);
                } else {
                    // Looked up by the request's composed URL, after the params have been added.
                    String dataString = CacheManager.defaultManager().getCachedData(request.getComposedUrl(), this.maxCacheTime());
                    if (dataString != null) {
                        // A cache hit skips RequestSucess, so the data is not saved again and its
                        // timestamp is not renewed.
                        this.processRequest(dataString, request);
                    } else {
                        request.asyncExecute(this.getRequestMethod(), this);
                    }
                }
            } catch (Exception e) {
                // Any exception from the mock, the cache or starting the request is reported as a
                // failure without a client.
                this.RequestFail(null);
            }
        }
    }


    /**
     * Compose a valid URL.
     * @return the composed url using the service path.
     */
	public String composeURL() {
	
		return String.format(BASE_URL, this.host, this.service());
	}

    /**
     * Builds a VO by reflection: a no-arg instance, then the named setter for each mapped field.
     * Any exception returns null for the whole object.
     */
    private ParseableVO parseVO(JSONObject json, String classname){

        try {

            ParseableVO resultVO = (ParseableVO) Class.forName(classname).newInstance();
            ArrayList<ParseableVOParam> struct = resultVO.parseStructure();

            for (int i = 0; i < struct.size(); i++) {
                ParseableVOParam property =  struct.get(i);
			if(json.has(property.JSONField)){
				// JSON arrays go to a setter taking ArrayList. OTHER_VO elements are parsed
				// recursively, others are added as raw values.
				if(json.get(property.JSONField) instanceof JSONArray){
					ArrayList<Object> array = new ArrayList<Object>();
					JSONArray arrayJSON = json.getJSONArray(property.JSONField);
					
					for (int j = 0; j < arrayJSON.length(); j++) {
						switch (property.type)
	    	            {
							case OTHER_VO:
								{
									ParseableVO vo = this.parseVO(arrayJSON.getJSONObject(j), property.VOClass);
									array.add(vo);
								}
				                break;
	        
							default: //primitive data type
		                	{
		                		array.add(arrayJSON.get(j));
		                	}
				                break;
	    	            }
					}
					Class<?>[] setterParamType = {ArrayList.class};
					Method setter = resultVO.getClass().getMethod(property.VOProperty, setterParamType);
					Object[] setterParamValue = {array};
					setter.invoke(resultVO, setterParamValue);
				}else{
					
					//Obtain value and type into VO
	                Class<?>[] setterParamType = new Class<?>[1];
	                Object setterParamValue = json.get(property.JSONField);
	                // getMethod needs the exact boxed parameter type, so INT fields need
	                // setX(Integer), not setX(int).
	                switch (property.type)
	                {
	                    case STRING:
	                        setterParamType[0] = String.class;
	                        break;
	                    case BOOL:
	                        setterParamType[0] = Boolean.class;
	                        break;
	                    case INT:
	                        setterParamType[0] = Integer.class;
	                        break;
	                    case LONG:
	                        setterParamType[0] = Long.class;
	                        // Small numbers arrive as Integer, e.g. an id 5 becomes 5L here so the
	                        // Long setter matches.
	                        setterParamValue = setterParamValue instanceof Integer ?
	                        		new Long((Integer)setterParamValue) :
	                        		setterParamValue;
	                        break;
	                    case DOUBLE:
	                        setterParamType[0] = Double.class;
	                        // Whole numbers arrive as Integer, e.g. 3 becomes 3.0 here so the
	                        // Double setter matches.
	                        setterParamValue = setterParamValue instanceof Integer ?
	                        		new Double((Integer)setterParamValue) :
	                        		setterParamValue;
	                        break;
	                    case OTHER_VO:
	                        setterParamType[0] = Class.forName(property.VOClass);
	                        setterParamValue = parseVO(json.getJSONObject(property.JSONField), property.VOClass);
	                        break;

	                    default: //object
	                        break;
	                }
	                
	                //call setter
	                Method setter = resultVO.getClass().getMethod(property.VOProperty, setterParamType);
	                Object[] setterParamValues = {setterParamValue};
	                setter.invoke(resultVO, setterParamValues);
				}
			}else{
				// Absent fields are logged and skipped, leaving that property as the VO set it.
				Log.i("parse-varible-no-encontrada", property.JSONField);
			}
            
        }
        return resultVO;
       
	    }catch (Exception e)
	    {
	        e.printStackTrace();
	    	return null;
	    }
    }
    
    /**
     * An array yields an ArrayList of VOs without the elements that failed to parse. An object
     * yields one VO or null.
     */
    private Object doParse(Object json){
    	Object resutl = null;
    	if(json instanceof JSONArray){
    		JSONArray arrayJSON = (JSONArray)json;
    		resutl = new ArrayList<ParseableVO>();
	    	for (int j = 0; j < arrayJSON.length(); j++) {
	    		try {
					
	    			ParseableVO vo = parseVO(arrayJSON.getJSONObject(j), expectedVOType());
	    			if(vo != null){
	    				((ArrayList<ParseableVO>)resutl).add(vo);
	    			}else{
	    				Log.i("Fallo-Parse", arrayJSON.getJSONObject(j).toString());
	    			}
				} catch (JSONException e) {
					Log.i("json", json.toString());
					e.printStackTrace();
				}
			}
			
		}else{
			resutl = parseVO((JSONObject)json, this.expectedVOType());
		}
    	
    	return resutl;
    }
    
	private void processRequest(final String reqResult, RestClient c) {
		
		//Start parsing
		if (this.expectedVOType() != null) {
			// Parsing runs in the background and onPostExecute reports on the UI thread. A null
			// result becomes a GenericError, while an empty list counts as success.
			AsyncTask<String, Integer, Object> task = new AsyncTask<String, Integer, Object>() {
				@Override
				protected Object doInBackground(String... params) {

					Object jsonObject;
				
					try {

						if (expectdJSONClass().equals("java.util.ArrayList"))
							jsonObject = new JSONArray(reqResult);
						else
							jsonObject = new JSONObject(reqResult);
						return doParse(jsonObject);

					} catch (JSONException e) {
						e.printStackTrace();
					}
					return null;
				}
				@Override
				protected void onPostExecute(Object result) {
					
					if(result != null){
						delegate.requestFinished(result, BaseProxy.this);
					}else{
						delegate.requestFault(new GenericError(), BaseProxy.this);
					}
				}
			};
			task.execute("");

		} else {
			// Without a VO type the delegate gets the raw string right away.
			this.delegate.requestFinished(reqResult, this);
		}
	}

    /**
     * Notifies a proxy delegate about a succesful Network`s request.
     * @param result The response content in a String.
     * @param c The current request.
     */
	@Override
	public void RequestSucess(String result, RestClient c) {
		// Saved before parsing, so a response that fails to parse is still cached.
		CacheManager.defaultManager().saveData(result, c.getComposedUrl());
		this.processRequest(result, c);
	}

    /**
     * Notifies a proxy delegate about a failed Network`s request.
     * @param client The current request.
     */
	@Override
	public void RequestFail(RestClient client) {

        Error err;
        if (client != null) {
            // Kept so getHttpErrorCode and getResponse can report the failed call.
            errorCode = client.getResponseCode();
            this.setResponse(client.getResponse());
        }
		// GenericError while online, InternetError otherwise.
		if (this.internetAvaliable())
			err = new GenericError();
		else
			err = new InternetError();
		this.delegate.requestFault(err,this);
	}
}
