package com.inet.config.structure.provider;

import com.inet.annotations.InternalApi;
import com.inet.config.structure.ConfigStructure;
import com.inet.config.structure.model.ConfigConditionAction;
import com.inet.config.structure.model.ConfigValidationMsg;
import com.inet.config.structure.model.LocalizedKey;
import com.inet.lib.list.PairList;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Adds settings to the {@link ConfigStructure} and handles their actions and saving.
 */
@InternalApi
public interface ConfigStructureProvider
{
    /**
     * Adds the conditions of a category.
     *
     * @param conditions the list to fill
     * @param categoryKey the key of the category
     * @param isAdvancedMode true if the advanced settings are shown
     * @param settings the settings of the request
     */
    void addConditionsTo( @Nonnull List<ConfigConditionAction> conditions, @Nonnull String categoryKey,
                          boolean isAdvancedMode, @Nonnull ConfigStructureSettings settings );

    /**
     * Runs an action.
     *
     * @param actionKey the key of the action
     * @param messages the list to add messages to
     * @param settings the settings of the request
     */
    void action( @Nonnull String actionKey, @Nonnull ArrayList<ConfigValidationMsg> messages,
                 @Nonnull ConfigStructureSettings settings );

    /**
     * Saves a value.
     *
     * @param key the key of the value
     * @param value the value
     * @param settings the settings of the request
     * @return what was done
     */
    ConfigStructure.SaveState save( String key, String value, @Nonnull ConfigStructureSettings settings );

    /**
     * @param key the key of a select property
     * @param baseURL the base URL of the request
     * @param settings the settings of the request
     * @return the values to select from, or null
     */
    @Nullable
    List<LocalizedKey> getSelectValues( @Nonnull String key, String baseURL, ConfigStructureSettings settings );

    /**
     * @param isAdvancedMode true if the advanced settings are shown
     * @param settings the settings of the request
     * @return the vetoes against categories: category key and reason
     */
    PairList<String, String> getCategoryVetoes( boolean isAdvancedMode, ConfigStructureSettings settings );

    /**
     * @return the key of the application of this provider, or null
     */
    String getApplicationKey();
}
