/*
 * Holds one stored event as EventDao.queryAll rebuilds it, with its pairs in incidentMap.
 */
package cn.ixvanor.guangyubi.bean;

import java.util.HashMap;
import java.util.Map;

public class EventBean {
	public String eventId;
	public String type;
	public Map<String, String> incidentMap = new HashMap<String, String>();
	public String key;
}
