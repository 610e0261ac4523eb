/*
 * Classifies the running carrier build from a StackConfig, mostly by comparing its productName
 * with fixed product names and otherwise by reading single config flags. Most checks return false
 * for a null config or null product name. matchesProduct is the shared exact, case-insensitive
 * comparison.
 */
package com.meldevo.beam.app;

import com.meldevo.utils.Log;
import oblafen.config.StackConfig;

public class CarrierTypeChecker
{
  public static boolean isOperatorProduct(StackConfig config)
  {
    return matchesProduct("beammeto_etisalat", config);
  }

  public static boolean isMultiIdentity(StackConfig config)
  {
    // Exact case-insensitive match on one enterprise name; the result is logged along with the raw
    // product name.
    boolean multiIdentity = "beammeto_verizon_enterprise".equalsIgnoreCase(config.productName);
    Object[] arrayOfObject1 = new Object[1];
    StringBuilder localStringBuilder = new StringBuilder().append("CustomerVariations : isMultiIdentity : isMultiIdentity = ");
    arrayOfObject1[0] = localStringBuilder.append("beammeto_verizon_enterprise".equalsIgnoreCase(config.productName)).toString();
    Log.log(arrayOfObject1);
    Object[] arrayOfObject2 = new Object[1];
    arrayOfObject2[0] = ("CustomerVariations : isMultiIdentity : isMultiIdentity : productName =" + config.productName);
    Log.log(arrayOfObject2);
    return multiIdentity;
  }

  public static boolean isNonMultiIdentityProduct(StackConfig config)
  {
    // True unless the product is exactly, ignoring case, either enterprise name, including the
    // _nat one that isMultiIdentity does not match; a null config also gives true.
    return (!matchesProduct("beammeto_verizon_enterprise_nat", config)) && (!matchesProduct("beammeto_verizon_enterprise", config));
  }

  public static boolean isPersona(StackConfig config)
  {
    return isPersonaProduct(config);
  }

  public static boolean isPersonaProduct(StackConfig config)
  {
    return matchesProduct("beammeto_quanta_persona", config);
  }

  public static boolean isEnterpriseProduct(StackConfig config)
  {
    return matchesProduct("beammeto_st_enterprise", config);
  }

  public static boolean isClientProduct(StackConfig config)
  {
    // Substring and case-sensitive, unlike matchesProduct: for example, a product named
    // beammeto_audi_nash_lab_eu counts as a client product.
    return (config != null) && (config.productName != null) && ((config.productName.contains("beammeto_summit_client")) || (config.productName.contains("beammeto_summit_client_acs")) || (config.productName.contains("beammeto_audi_nash_lab")));
  }

  public static boolean isPrefixedProduct(StackConfig config)
  {
    // Case-sensitive prefix test, so beammeto_vfe_x matches but BEAMMETO_VFE_X does not.
    return (config != null) && (config.productName != null) && (config.productName.startsWith("beammeto_vfe_"));
  }

  /**
   * The native call overlay is shown unless the config turns it off.
   */
  public static boolean isOverlayVariant(StackConfig config)
  {
    return (config != null) && (!config.voiceCallNativeOverlayDisabled);
  }

  public static boolean matchesProduct(String productName, StackConfig config)
  {
    // A null config.productName makes equalsIgnoreCase return false, so the test holds only when
    // both names are present and equal ignoring case.
    return (config != null) && (productName != null) && (productName.equalsIgnoreCase(config.productName));
  }

  /**
   * Joyn is part of the device's own phone app (native phone mode).
   */
  public static boolean isJoynNativelyIntegrated(StackConfig config)
  {
    return (config != null) && (config.nativePhoneMode);
  }

  public static boolean isVideoCallingCarrier(StackConfig config)
  {
    return (config != null) && (config.videoCallEnabled);
  }

  /**
   * A carrier with its own customer folder of settings.
   */
  public static boolean isCustomCarrier(StackConfig config)
  {
    return (config != null) && (config.customerFolder != null);
  }
}
