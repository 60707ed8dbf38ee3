package com.valraria.weestimate;

/**
 * A trigger class used to enable Databinding.
 */
public class DataBindingTriggerClass {
}
