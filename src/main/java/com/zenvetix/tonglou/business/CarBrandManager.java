/*
 * Parses the bundled car brand JSON into brands, their models and their sub-model names. It groups
 * brands by their letter and sorts every level by name. The constructor loads the data, sorts the
 * brands within each letter, then builds the sorted letter list. The index-based getters use that
 * list as the section order. Each instance parses the resource again and keeps its own copy.
 */
package com.zenvetix.tonglou.business;

import android.content.Context;
import android.util.Log;

import com.zenvetix.tonglou.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarBrandManager {

	private static final String TAG = CarBrandManager.class.getSimpleName();

	/**
	 * Brands keyed by their letter field; each list is sorted by name after loading.
	 */
	HashMap<String, List<CarBrand>> carBrands = new HashMap<String, List<CarBrand>>();

	/**
	 * Sorted letters giving the section order for the index-based getters.
	 */
	List<String> carSectionList;

	public CarBrandManager(Context context) {
		// Order matters: both sort steps work on what loading filled in.
		loadCarBrandsData(context);
		sortCarBrandByName();
		generateSortedSectionList();
	}

	private String jsonToStringFromRawFolder(final int rawFileID,
			Context context) throws IOException {
		InputStream inputStream = context.getResources().openRawResource(
				rawFileID);
		// Sizes the buffer from available() and fills it with one read. The bytes become text in
		// the platform default charset.
		byte[] buffer = new byte[inputStream.available()];

		// read
		inputStream.read(buffer);
		inputStream.close();

		return new String(buffer);

	}

	private void loadCarBrandsData(Context context) {
		try {
			String jsonData = jsonToStringFromRawFolder(R.raw.carbrand, context);
			JSONArray jArray = new JSONArray(jsonData);
			int count = jArray.length();
			// Each brand needs name, letter and a List of models, and each model needs name and a
			// List of sub-models with name. Image is optional at both levels and becomes null when
			// absent.
			for (int i = 0; i < count; i++) {
				JSONObject brandObject = jArray.getJSONObject(i);
				ArrayList<CarModel> modelList = new ArrayList<CarModel>();
				JSONArray models = brandObject.getJSONArray("List");
				String image, name;
				if (models != null) {
					for (int k = 0; k < models.length(); k++) {
						JSONObject modelObject = models.getJSONObject(k);
						ArrayList<String> subModelList = new ArrayList<String>();
						JSONArray subModels = modelObject.getJSONArray("List");
						for (int j = 0; j < subModels.length(); j++) {
							JSONObject subModel = subModels.getJSONObject(j);
							subModelList.add(subModel.getString("name")
									.toString());
						}

						name = modelObject.getString("name").toString();
						if (modelObject.has("image")) {
							image = modelObject.getString("image").toString();
						} else {
							image = null;
						}

						CarModel carModel = new CarModel(name, image,
								subModelList);
						modelList.add(carModel);
					}
				}

				name = brandObject.getString("name").toString();
				if (brandObject.has("image")) {
					image = brandObject.getString("image").toString();
				} else {
					image = null;
				}

				String letter = brandObject.getString("letter").toString();
				// Brands sharing a letter go into one list, which the first brand of that letter
				// creates.
				if (carBrands.get(letter) != null) {
					List<CarBrand> carBrandList = carBrands.get(letter);
					carBrandList.add(new CarBrand(name, image, letter, modelList));
				} else {
					ArrayList<CarBrand> carBrandList = new ArrayList<CarBrand>();
					carBrandList.add(new CarBrand(name, image, letter, modelList));
					carBrands.put(letter, carBrandList);
				}
			}
		} catch (IOException e) {
			Log.e(TAG, "Car brand json is invalid");
			e.printStackTrace();
		} catch (JSONException e) {
			Log.e(TAG, "Unpected json exception");
			e.printStackTrace();
		}
	}

	private void sortCarBrandByName() {
		for (String key : carBrands.keySet()) {
			List<CarBrand> carBrandList = carBrands.get(key);
			Collections.sort(carBrandList, new Comparator<CarBrand>() {
				@Override
				public int compare(CarBrand lhs, CarBrand rhs) {
					// Case-sensitive String order, so an uppercase Z sorts before a lowercase a.
					return lhs.getName().compareTo(rhs.getName());
				}
			});
		}
	}

	private void generateSortedSectionList() {
		carSectionList = new ArrayList<String>(carBrands.keySet());
		Collections.sort(carSectionList);
	}

	public int getSectionSize() {
		return carSectionList.size();
	}

	public int getCarBrandSizeForSection(String section) {
		// An unknown letter gives 0 instead of failing.
		return carBrands.get(section) == null ? 0 : carBrands.get(section)
				.size();
	}

	public List<CarBrand> getCarBrandListForSection(String section) {
		// Returns null for a letter with no brands.
		return carBrands.get(section);
	}

	public List<CarBrand> getCarBrandListForSectionID(int sectionID) {
		// Indexes the sorted letters: with sections A, B and D, ID 2 gives D. An index outside 0
		// to size minus 1 throws IndexOutOfBoundsException.
		String sectionName = carSectionList.get(sectionID);
		return carBrands.get(sectionName);
	}

	public String getSectionNameByID(int ID) {
		return carSectionList.get(ID);
	}

	public static final class CarBrand implements Serializable {
		private String image;

		private String name;

		private String letter;

		private List<CarModel> modelList;

		public CarBrand(String name, String image, String letter,
				List<CarModel> modelList) {
			super();
			this.image = image;
			this.name = name;
			this.letter = letter;
			this.modelList = modelList;

			// Sorts the caller's list in place, so getModelList returns that same list, now
			// sorted.
			Collections.sort(this.modelList, new Comparator<CarModel>() {
				@Override
				public int compare(CarModel lhs, CarModel rhs) {
					return lhs.getName().compareTo(rhs.getName());
				}
			});
		}

		public String getImage() {
			return image;
		}

		public String getName() {
			return name;
		}

		public String getLetter() {
			return letter;
		}

		public List<CarModel> getModelList() {
			return modelList;
		}
	}

	public static final class CarModel implements Serializable {
		String image;

		String name;

		List<String> subModelList;

		public CarModel(String name, String image, List<String> subModelList) {
			super();
			this.image = image;
			this.name = name;
			this.subModelList = subModelList;

			// Sub-model names are sorted in place in the same case-sensitive String order.
			Collections.sort(this.subModelList, new Comparator<String>() {

				@Override
				public int compare(String lhs, String rhs) {
					return lhs.compareTo(rhs);
				}
			});
		}

		public String getImage() {
			return image;
		}

		public String getName() {
			return name;
		}

		public List<String> getSubModelList() {
			return subModelList;
		}
	}

}
