/*
 * Defines the full business registration wizard as six root pages in a fixed order: business name,
 * a single-choice business selection, address, other contact details, a main category branch
 * leading to keyword pages, and special directions. onNewRootPageList first loads 23 keyword
 * string arrays from resources, then builds every page in one PageList constructor call. The
 * category branch repeats the same 23 numbered categories and arrays as
 * RegisterBusinessCategoryWizardModel, so the two stay aligned only if they are edited together.
 */
package com.belvevik.luul.ui.wizardpager;

import android.content.Context;

import com.belvevik.luul.R;
import com.belvevik.luul.ui.wizardpager.model.AbstractWizardModel;
import com.belvevik.luul.ui.wizardpager.model.AddressPage;
import com.belvevik.luul.ui.wizardpager.model.BranchPage;
import com.belvevik.luul.ui.wizardpager.model.BusinessNamePage;
import com.belvevik.luul.ui.wizardpager.model.MultipleFixedChoicePage;
import com.belvevik.luul.ui.wizardpager.model.OtherContactDetailsPage;
import com.belvevik.luul.ui.wizardpager.model.PageList;
import com.belvevik.luul.ui.wizardpager.model.SingleFixedChoicePage;
import com.belvevik.luul.ui.wizardpager.model.SpecialDirectionsPage;
import com.belvevik.luul.utils.CommonUtils;

/**
 * Like the category-only model, it keeps no fields and reads resources through the inherited
 * mContext.
 */
public class RegisterBusinessWizardModel extends AbstractWizardModel
{


	/**
	 * Passes the context to AbstractWizardModel; nothing else is set up here.
	 */
	public RegisterBusinessWizardModel(Context context) {
		super(context);
	}

	/**
	 * Each call builds new page objects, and every title, label and choice is resolved from
	 * resources at that moment. A missing resource id throws Resources.NotFoundException and stops
	 * the whole list from being built.
	 */
	@Override
	protected PageList onNewRootPageList()
	{
		// The 23 arrays below are paired with category branches only by position in the addBranch
		// chain: the first with branch 1, the seventeenth with branch 17, the eighteenth with
		// branch 19, and the last with branch 24.
		final String[] keywordsArrayMoneyTransfer = mContext.getResources().getStringArray(R.array.money_transfer_agencies_keywords);
		final String[] keywordsArraySomaliRestaurants = mContext.getResources().getStringArray(R.array.somali_restaurants_keywords);
		final String[] keywordsArraySomaliHotels = mContext.getResources().getStringArray(R.array.somali_hotels_keywords);
		// The food shops array feeds branch 4; like several later arrays, its resource name has no
		// keywords suffix.
		final String[] keywordsArraySomaliFoodShopsAndButchers = mContext.getResources().getStringArray(R.array.somali_food_shops_and_butchers);
		final String[] keywordsArraySomaliTaxiDrivers = mContext.getResources().getStringArray(R.array.somali_taxi_drivers);
		final String[] keywordsArraySomaliClothesJewellery = mContext.getResources().getStringArray(R.array.somali_clothes_and_jewellery);
		// Health centers feed branch 7. For example, picking the branch labelled "7. " plus the
		// name from CommonUtils.getCategoryResourceIdFromCategoryId(7) opens a keyword page
		// offering these entries.
		final String[] keywordsArrayHealthCenters = mContext.getResources().getStringArray(R.array.health_centers);
		final String[] keywordsArrayCommunityCenters = mContext.getResources().getStringArray(R.array.somali_community_centers);
		final String[] keywordsArrayEventsAndWeddings = mContext.getResources().getStringArray(R.array.events_and_weddings);
		// Mechanics keywords feed branch 10, whose label is "10. " plus the category name, so
		// two-digit branches use the same label form with a longer prefix.
		final String[] keywordsArraySomaliMechanics = mContext.getResources().getStringArray(R.array.somali_mechanics);
		final String[] keywordsArraySomaliSkilledWorkers = mContext.getResources().getStringArray(R.array.somali_skilled_workers);
		final String[] keywordsArrayElectronicShops = mContext.getResources().getStringArray(R.array.electronic_shops);
		final String[] keywordsArrayGovernmentAgency = mContext.getResources().getStringArray(R.array.government_agencies);
		final String[] keywordsArrayShippingAndMoving = mContext.getResources().getStringArray(R.array.shipping_and_moving);
		final String[] keywordsArrayEstateAndTravelAgencies = mContext.getResources().getStringArray(R.array.estate_and_travel_agencies);
		final String[] keywordsArrayLawyersAndSolicitors = mContext.getResources().getStringArray(R.array.lawyers_and_solicitors);
		final String[] keywordsArraySomaliBookshops = mContext.getResources().getStringArray(R.array.somali_bookshops);
		// Wholesaler keywords go to the branch labelled 19, directly after bookshops at 17, since
		// the chain has no branch numbered 18.
		final String[] keywordsArrayWholeSalerBusinesses = mContext.getResources().getStringArray(R.array.wholesaler_businesses);
		final String[] keywordsArrayQuranicSchools = mContext.getResources().getStringArray(R.array.quranic_schools);
		final String[] keywordsArraySchools = mContext.getResources().getStringArray(R.array.schools);
		final String[] keywordsArrayMediaCompanies = mContext.getResources().getStringArray(R.array.media_companies);
		final String[] keywordsArrayHairAndBeautyBusinesses = mContext.getResources().getStringArray(R.array.hair_and_beauty);
		// Other categories keywords back branch 24, the last branch of the main category page.
		final String[] keywordsArrayOtherCategories = mContext.getResources().getStringArray(R.array.other_categories);

		// Pages sit in the PageList in the order they are passed here. The selection page gets
		// only one choice, the no_business_in_list string. setRequired(true) follows each of the
		// first five pages, while SpecialDirectionsPage gets no setRequired call here. In the
		// branch page, setChoices sits inside each addBranch argument and configures that keyword
		// page. The final setRequired(true) is chained after the last addBranch, so it marks none
		// of the keyword pages.
		return new PageList(			
				new BusinessNamePage(this, mContext.getResources().getString(R.string.register_business_fill_name_))
				.setRequired(true),

				new SingleFixedChoicePage(this, mContext.getString(R.string.select_a_business))
				.setChoices(mContext.getString(R.string.no_business_in_list))
				.setRequired(true),
				
				 new AddressPage(this,mContext.getString(R.string.business_address))
				 .setRequired(true),
				 
				 new OtherContactDetailsPage(this, mContext.getString(R.string.other_contact_details))
				 .setRequired(true),

				new BranchPage (this,mContext.getString(R.string.main_business_category))
				.addBranch("1. " + mContext.getString(CommonUtils.getCategoryResourceIdFromCategoryId(1)),
						new MultipleFixedChoicePage(this, mContext.getString(R.string.business_search_keywords))
				.setChoices(keywordsArrayMoneyTransfer))
				.addBranch("2. " + mContext.getString(CommonUtils.getCategoryResourceIdFromCategoryId(2)),
						new MultipleFixedChoicePage(this, mContext.getString(R.string.business_search_keywords))
				.setChoices(keywordsArraySomaliRestaurants))
				.addBranch("3. " + mContext.getString(CommonUtils.getCategoryResourceIdFromCategoryId(3)),
						new MultipleFixedChoicePage(this, mContext.getString(R.string.business_search_keywords))
				.setChoices(keywordsArraySomaliHotels))
				.addBranch("4. " + mContext.getString(CommonUtils.getCategoryResourceIdFromCategoryId(4)),
						new MultipleFixedChoicePage(this, mContext.getString(R.string.business_search_keywords))
				.setChoices(keywordsArraySomaliFoodShopsAndButchers))
				.addBranch("5. " + mContext.getString(CommonUtils.getCategoryResourceIdFromCategoryId(5)),
						new MultipleFixedChoicePage(this, mContext.getString(R.string.business_search_keywords))
				.setChoices(keywordsArraySomaliTaxiDrivers))
				.addBranch("6. " + mContext.getString(CommonUtils.getCategoryResourceIdFromCategoryId(6)),
						new MultipleFixedChoicePage(this, mContext.getString(R.string.business_search_keywords))
				.setChoices(keywordsArraySomaliClothesJewellery))
				.addBranch("7. " + mContext.getString(CommonUtils.getCategoryResourceIdFromCategoryId(7)),
						new MultipleFixedChoicePage(this, mContext.getString(R.string.business_search_keywords))
				.setChoices(keywordsArrayHealthCenters))
				.addBranch("8. " + mContext.getString(CommonUtils.getCategoryResourceIdFromCategoryId(8)),
						new MultipleFixedChoicePage(this, mContext.getString(R.string.business_search_keywords))
				.setChoices(keywordsArrayCommunityCenters))
				.addBranch("9. " + mContext.getString(CommonUtils.getCategoryResourceIdFromCategoryId(9)),
						new MultipleFixedChoicePage(this, mContext.getString(R.string.business_search_keywords))
				.setChoices(keywordsArrayEventsAndWeddings))
				.addBranch("10. " + mContext.getString(CommonUtils.getCategoryResourceIdFromCategoryId(10)),
						new MultipleFixedChoicePage(this, mContext.getString(R.string.business_search_keywords))
				.setChoices(keywordsArraySomaliMechanics))
				.addBranch("11. " + mContext.getString(CommonUtils.getCategoryResourceIdFromCategoryId(11)),
						new MultipleFixedChoicePage(this, mContext.getString(R.string.business_search_keywords))
				.setChoices(keywordsArraySomaliSkilledWorkers))
				.addBranch("12. " + mContext.getString(CommonUtils.getCategoryResourceIdFromCategoryId(12)),
						new MultipleFixedChoicePage(this, mContext.getString(R.string.business_search_keywords))
				.setChoices(keywordsArrayElectronicShops))
				.addBranch("13. " + mContext.getString(CommonUtils.getCategoryResourceIdFromCategoryId(13)),
						new MultipleFixedChoicePage(this, mContext.getString(R.string.business_search_keywords))
				.setChoices(keywordsArrayGovernmentAgency))
				.addBranch("14. " + mContext.getString(CommonUtils.getCategoryResourceIdFromCategoryId(14)),
						new MultipleFixedChoicePage(this, mContext.getString(R.string.business_search_keywords))
				.setChoices(keywordsArrayShippingAndMoving))
				.addBranch("15. " + mContext.getString(CommonUtils.getCategoryResourceIdFromCategoryId(15)),
						new MultipleFixedChoicePage(this, mContext.getString(R.string.business_search_keywords))
				.setChoices(keywordsArrayEstateAndTravelAgencies))
				.addBranch("16. " + mContext.getString(CommonUtils.getCategoryResourceIdFromCategoryId(16)),
						new MultipleFixedChoicePage(this, mContext.getString(R.string.business_search_keywords))
				.setChoices(keywordsArrayLawyersAndSolicitors))
				.addBranch("17. " + mContext.getString(CommonUtils.getCategoryResourceIdFromCategoryId(17)),
						new MultipleFixedChoicePage(this, mContext.getString(R.string.business_search_keywords))
				.setChoices(keywordsArraySomaliBookshops))
				
				.addBranch("19. " + mContext.getString(CommonUtils.getCategoryResourceIdFromCategoryId(19)),
						new MultipleFixedChoicePage(this, mContext.getString(R.string.business_search_keywords))
				.setChoices(keywordsArrayWholeSalerBusinesses))
				.addBranch("20. " + mContext.getString(CommonUtils.getCategoryResourceIdFromCategoryId(20)),
						new MultipleFixedChoicePage(this, mContext.getString(R.string.business_search_keywords))
				.setChoices(keywordsArrayQuranicSchools))
				.addBranch("21. " + mContext.getString(CommonUtils.getCategoryResourceIdFromCategoryId(21)),
						new MultipleFixedChoicePage(this, mContext.getString(R.string.business_search_keywords))
				.setChoices(keywordsArraySchools))
				.addBranch("22. " + mContext.getString(CommonUtils.getCategoryResourceIdFromCategoryId(22)),
						new MultipleFixedChoicePage(this, mContext.getString(R.string.business_search_keywords))
				.setChoices(keywordsArrayMediaCompanies))
				.addBranch("23. " + mContext.getString(CommonUtils.getCategoryResourceIdFromCategoryId(23)),
						new MultipleFixedChoicePage(this, mContext.getString(R.string.business_search_keywords))
				.setChoices(keywordsArrayHairAndBeautyBusinesses))
				.addBranch("24. " + mContext.getString(CommonUtils.getCategoryResourceIdFromCategoryId(24)),
						new MultipleFixedChoicePage(this, mContext.getString(R.string.business_search_keywords))
				.setChoices(keywordsArrayOtherCategories))
				.setRequired(true),

				
				new SpecialDirectionsPage(this, mContext.getString(R.string.business_special_info))
				
				
				);

	}


}
