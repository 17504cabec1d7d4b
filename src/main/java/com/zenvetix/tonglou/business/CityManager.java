/*
 * Builds lookup tables for administrative divisions and city lists from JSON assets, and answers
 * code, name and abbreviation queries against them. initDelegate fills all of this state: it fills
 * the abbreviation tables inline, then initMaps parses the division tree into province and city
 * maps, then loadCityGroups builds the hot and alphabetical city sections. The one shared instance
 * holds this state, so the query methods need initDelegate to have run first; before that the maps
 * are null, and getCity or getProvince with a non-null code throw NullPointerException.
 */
package com.zenvetix.tonglou.business;

import android.content.Context;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.bean.Division;
import com.zenvetix.tonglou.util.DataUtil;
import com.zenvetix.tonglou.util.FileUtil;
import com.zenvetix.tonglou.util.JsonUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 城市及行政区域数据管理器
 */
public class CityManager extends AbstractManager 
{
	/**
	 * Created eagerly when the class loads, so the null check in getInstance does not fire in the
	 * shown code.
	 */
	private static CityManager instance = new CityManager();
	//省行政区域编码-->省对象映射
	private HashMap<String, Division> provinceCodeMap;
	
	//省行政区域名称-->省对象映射
	private HashMap<String, Division> provinceNameMap;
	
	//地级市行政区域编码-->地级市对象映射
	private HashMap<String, Division> cityCodeMap;
	
	//地级市行政区域国标编码（前四位+00）-->地级市对象映射
	private HashMap<String, Division> cityStdCodeMap;
	
	//地级市名称-->地级市对象映射（注意：会存在同名的市，因为他们在不同的省中）
	private HashMap<String, Division> cityNameMap;
	
	//省列表
	private List<Division> provinceList;
	
	/**
	 * Province full name to one-character abbreviation; LinkedHashMap keeps the insertion order.
	 */
	private LinkedHashMap<String, String> briefNameMap;
	
	/**
	 * Reverse of briefNameMap, so the two must be changed together when a province is added.
	 */
	private LinkedHashMap<String, String> fullNameMap;
	
	/**
	 * The same abbreviations in the same order as the maps; getBriefNames hands this list out
	 * directly.
	 */
	private ArrayList<String> briefNames;

	/**
	 * Section title to city names in display order: the hot-city section first when present, then
	 * one section per alphabetical key.
	 */
	private LinkedHashMap<String, List<String>> cityGroups;
	
	private CityManager()
	{
	}
	
	public static CityManager getInstance() 
	{
		if(instance==null) 
		{
			instance = new CityManager();
		}
		return instance;
	}
	

	@Override
	public void clear()
	{
		
	}
	
	@Override
	protected void initDelegate(Context context)
	{
		// The maps are recreated on each call, so a second initDelegate discards earlier entries
		// rather than merging into them.
		cityCodeMap = new HashMap<String, Division>();
		cityStdCodeMap = new HashMap<String, Division>();
		cityNameMap = new HashMap<String, Division>();
		provinceCodeMap = new HashMap<String, Division>();
		provinceNameMap = new HashMap<String, Division>();
		briefNameMap = new LinkedHashMap<String, String>(); 
		briefNameMap.put("北京", "京");
		briefNameMap.put("天津", "津");
		briefNameMap.put("上海", "沪");
		briefNameMap.put("重庆", "渝");
		briefNameMap.put("黑龙江", "黑");
		briefNameMap.put("吉林", "吉");
		briefNameMap.put("辽宁", "辽");
		briefNameMap.put("内蒙古", "蒙");
		briefNameMap.put("河北", "冀");
		briefNameMap.put("山东", "鲁");
		briefNameMap.put("江苏", "苏");
		briefNameMap.put("安徽", "皖");
		briefNameMap.put("河南", "豫");
		briefNameMap.put("山西", "晋");
		briefNameMap.put("陕西", "陕");
		briefNameMap.put("甘肃", "甘");
		briefNameMap.put("四川", "川");
		briefNameMap.put("湖北", "鄂");
		briefNameMap.put("湖南", "湘");
		briefNameMap.put("浙江", "浙");
		briefNameMap.put("江西", "赣");
		briefNameMap.put("福建", "闽");
		briefNameMap.put("广东", "粤");
		briefNameMap.put("广西", "桂");
		briefNameMap.put("海南", "琼");
		briefNameMap.put("云南", "云");
		briefNameMap.put("贵州", "贵");
		briefNameMap.put("新疆", "新");
		briefNameMap.put("宁夏", "宁");
		briefNameMap.put("青海", "青");
		briefNameMap.put("西藏", "藏");
		
		fullNameMap = new LinkedHashMap<String, String>(); 
		fullNameMap.put("京", "北京");
		fullNameMap.put("津", "天津");
		fullNameMap.put("沪", "上海");
		fullNameMap.put("渝", "重庆");
		fullNameMap.put("黑", "黑龙江");
		fullNameMap.put("吉", "吉林");
		fullNameMap.put("辽", "辽宁");
		fullNameMap.put("蒙", "内蒙古");
		fullNameMap.put("冀", "河北");
		fullNameMap.put("鲁", "山东");
		fullNameMap.put("苏", "江苏");
		fullNameMap.put("皖", "安徽");
		fullNameMap.put("豫", "河南");
		fullNameMap.put("晋", "山西");
		fullNameMap.put("陕", "陕西");
		fullNameMap.put("甘", "甘肃");
		fullNameMap.put("川", "四川");
		fullNameMap.put("鄂", "湖北");
		fullNameMap.put("湘", "湖南");
		fullNameMap.put("浙", "浙江");
		fullNameMap.put("赣", "江西");
		fullNameMap.put("闽", "福建");
		fullNameMap.put("粤", "广东");
		fullNameMap.put("桂", "广西");
		fullNameMap.put("琼", "海南");
		fullNameMap.put("云", "云南");
		fullNameMap.put("贵", "贵州");
		fullNameMap.put("新", "新疆");
		fullNameMap.put("宁", "宁夏");
		fullNameMap.put("青", "青海");
		fullNameMap.put("藏", "西藏");
		
		briefNames = new ArrayList<String>();
		briefNames.add("京");
		briefNames.add("津");
		briefNames.add("沪");
		briefNames.add("渝");
		briefNames.add("黑");
		briefNames.add("吉");
		briefNames.add("辽");
		briefNames.add("蒙");
		briefNames.add("冀");
		briefNames.add("鲁");
		briefNames.add("苏");
		briefNames.add("皖");
		briefNames.add("豫");
		briefNames.add("晋");
		briefNames.add("陕");
		briefNames.add("甘");
		briefNames.add("川");
		briefNames.add("鄂");
		briefNames.add("湘");
		briefNames.add("浙");
		briefNames.add("赣");
		briefNames.add("闽");
		briefNames.add("粤");
		briefNames.add("桂");
		briefNames.add("琼");
		briefNames.add("云");
		briefNames.add("贵");
		briefNames.add("新");
		briefNames.add("宁");
		briefNames.add("青");
		briefNames.add("藏");
		// Reset before parsing. If opening or parsing the asset throws, this empty list remains
		// and getAllProvinceList returns an empty copy.
		provinceList = new ArrayList<Division>();
		initMaps(context);
		loadCityGroups(context);
	}
	
	/**
	 * 添加行政区到各map中
	 * @param codeMap
	 * @param nameMap
	 * @param stdCodeMap
	 * @param div
	 */
	private void addToMap(HashMap<String, Division> codeMap, 
						  HashMap<String, Division> nameMap, 
						  HashMap<String, Division> stdCodeMap, 
							   Division div)
	{
		String code = div.getCode();
		String name = div.getName();
		// stdCode is read from getCode as well, so stdCodeMap receives the same key as codeMap.
		String stdCode = div.getCode();
		
		// A null map argument skips that index, and provinces pass null, so they never enter
		// cityStdCodeMap. Duplicate keys overwrite, so for two same-named cities in different
		// provinces only the one processed later stays in cityNameMap.
		if(code != null && codeMap != null)
		{
			codeMap.put(code, div);
		}
		if(name != null && nameMap != null)
		{
			nameMap.put(name, div);
		}
		if(stdCode != null && stdCodeMap != null)
		{
			stdCodeMap.put(stdCode, div);
		}
	}
	
	/**
	 * 初始化所有行政区域数据的映射Map
	 * @param context
	 */
	private void initMaps(Context context)
	{
		InputStream inputStream = null;
		try
		{
			inputStream = context.getAssets().open("AdministrativeDivisions.json");
			byte[] data = FileUtil.load(inputStream);
			String administrativeDivisions = new String(data, "UTF-8");
			provinceList = JsonUtil.fromJsonStringToList(administrativeDivisions, Division.class);
			if(provinceList != null)
			{
				for(Division div1: provinceList)
				{
					// First pass over the original children. Type 50 children go into the province
					// maps. Other children become cities unless the parent is type 102, whose
					// children are flattened below instead.
					for(Division div2: div1.getSubdivisions())
					{
						//省直辖县级行政单位
						if(div2.getType() == 50)
						{
							addToMap(provinceCodeMap, provinceNameMap, null, div2);
						}
						//地级市
						else if(div1.getType() != 102)
						{
							addToMap(cityCodeMap, cityNameMap, cityStdCodeMap, div2);
						}
					}
					// The province is added after its type-50 children, so a child sharing its
					// name or code is overwritten by the province in the province maps.
					addToMap(provinceCodeMap, provinceNameMap, null, div1);

					//类型为102的省级行政区：展开其下级行政区，并作为城市加入映射
					if(div1.getType() == 102)
					{
						ArrayList<Division> subdivisons = new ArrayList<Division>();
						for(Division div2: div1.getSubdivisions())
						{
							// Under a type-102 province, the grandchildren of a child named "县"
							// get that name appended, e.g. "X" becomes "X县". Then every grandchild
							// is lifted into one flat list.
							if(div2.getName().equals("县"))
							{
								for(Division div3: div2.getSubdivisions())
								{
									div3.setName(div3.getName()+div2.getName());
								}
							}
							subdivisons.addAll(div2.getSubdivisions());
						}
						
						// The province's subdivisions are replaced by the flattened grandchildren,
						// and the province itself is registered as a city, so getCity can return
						// it with its districts one level down.
						div1.setSubdivisions(subdivisons);
						addToMap(cityCodeMap, cityNameMap, cityStdCodeMap, div1);
					}
					
				}
			}
		}
		catch(Exception e)
		{
			// Failures are only printed; the maps keep whatever was added before the exception.
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if(inputStream != null)
				{
					inputStream.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 获取省（直辖市、自治区）列表
	 * @return 省列表的副本
	 */
	public List<Division> getAllProvinceList()
	{
		// Shallow copy: callers may reorder the list, but the Division objects are shared with the
		// maps, so mutating one changes lookup results.
		return provinceList == null?null:new ArrayList<Division>(provinceList);
	}


	@Override
	protected boolean isMemoryReleased() 
	{
		// Only these three are checked; the province maps and abbreviation tables are not.
		return this.provinceList == null ||
			   this.cityCodeMap == null ||
			   this.cityGroups == null;
	}

	/**
	 * 获取包含所有城市的LinkedHashMap
	 * 
	 * @return LinkedHashMap<String, List<String>> cityGroups
	 */
	public LinkedHashMap<String, List<String>> getCityGroups()
	{
		return cityGroups;
	}


	/**
	 * 加载城市分组数据
	 * 
	 * @param context
	 *        环境
	 * 
	 */
	private void loadCityGroups(final Context context)
	{
		// Either asset may fail and give null. A null or empty hot list just leaves out the hot
		// section.
		List<String> hotCitys = loadAssetListObject(context, "HotCities.json", String.class);
		List<String> citys = loadAssetListObject(context, "Cities.json", String.class);
		HashMap<String, List<String>> allCitiesGroup = DataUtil.generateAlphabeticalGroup(citys);
		List<String> keys = DataUtil.generateAlphabeticalKeys(allCitiesGroup);

		if(cityGroups == null)
		{
			cityGroups = new LinkedHashMap<String, List<String>>();
		}
		// The same map instance is reused and cleared, so a caller holding the reference from
		// getCityGroups sees the new contents after a reload.
		cityGroups.clear();
		if(hotCitys != null && hotCitys.size() > 0)
		{
			// Inserted first so LinkedHashMap iteration yields the hot section before the letters.
			// The key is the localized string resource.
			cityGroups.put(context.getString(R.string.hot_city), hotCitys);
		}

		for(String key : keys)
		{
			cityGroups.put(key, allCitiesGroup.get(key));
		}

	}

	/**
	 * 加载Assets指定文件数据到List<T>
	 * 
	 * @param context
	 * @param fileName
	 * @param tClass
	 * @return 解析失败时返回null
	 */
	private <T> List<T> loadAssetListObject(Context context, String fileName, Class<T> tClass)
	{
		// Any exception while opening, reading or parsing gives null with no logging, and a
		// failure to close is ignored.
		List<T> objectList = null;
		InputStream is = null;
		try
		{
			is = context.getAssets().open(fileName);
			byte[] data = FileUtil.load(is);
			objectList = JsonUtil.fromJsonStringToList(new String(data, "utf-8"), tClass);
		}
		catch(Exception e)
		{
			objectList = null;
		}
		finally
		{
			if(is != null)
			{
				try
				{
					is.close();
				}
				catch(Exception e1)
				{
				}
			}
		}
		return objectList;
	}

	/**
	 * 获取城市行政区信息
	 * @param code 行政区域编码
	 * @return 城市，找不到时返回null
	 */
	public Division getCity(String code)
	{
		Division city = null;
		
		if(code == null)
		{
			return null;
		}
		
		// Six-digit codes are turned into the prefecture form, e.g. "110105" becomes "110100";
		// codes of other lengths are looked up unchanged.
		if(code.length() == 6)
		{
			code = code.substring(0, 4) + "00";
		}
		
		// A hit needs a city whose own code equals the normalised code. On a miss, getProvince
		// maps "110100" to "110000". A type-102 province found there is returned as the city;
		// otherwise the result is null.
		if((city=cityStdCodeMap.get(code)) == null)
		{
			Division province = getProvince(code);
			if(province != null && province.getType() == 102)
			{
				return province;
			}
		}
		return city;
	}
	
	/**
	 * 获取省行政区信息
	 * @param code 行政区域编码
	 * @return 省，找不到时返回null
	 */
	public Division getProvince(String code)
	{
		if(code == null)
		{
			return null;
		}
		
		if(code.length() == 6)
		{
			// E.g. "320581" becomes "320000", the province-level code.
			code = code.substring(0, 2) + "0000";
		}
		
		return provinceCodeMap.get(code);
	}
	
	public String getBriefName(String provinceName)
	{
		if(provinceName == null)
		{
			return null;
		}
		
		// The full name must match a key exactly, e.g. "广东" gives "粤", while "广东省" gives null.
		return briefNameMap.get(provinceName);
	}
	
	public String getProvinceName(String briefName)
	{
		if(briefName == null)
		{
			return null;
		}
		
		// Unknown abbreviations give null.
		return fullNameMap.get(briefName);
	}

	public ArrayList<String> getBriefNames()
	{
		// Returns the internal list itself, so a caller's changes affect every later caller.
		return briefNames;
	}
	
}
