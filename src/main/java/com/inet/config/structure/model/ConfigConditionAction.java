package com.inet.config.structure.model;

import com.inet.annotations.JsonData;

/**
 * A condition between properties that the client checks.
 */
@JsonData
public class ConfigConditionAction
{
}
