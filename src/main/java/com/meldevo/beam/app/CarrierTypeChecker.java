package com.meldevo.beam.app;

import com.meldevo.utils.Log;
import oblafen.config.StackConfig;

public class CarrierTypeChecker
{
  /**
   * Matches the product name exactly, ignoring case; false for a null config.
   */
  public static boolean isOperatorProduct(StackConfig paramStackConfig)
  {
    return matchesProduct("beammeto_etisalat", paramStackConfig);
  }

  /**
   * Throws NullPointerException on a null config, unlike matchesProduct.
   */
  public static boolean isMultiIdentity(StackConfig paramStackConfig)
  {
    boolean bool = "beammeto_verizon_enterprise".equalsIgnoreCase(paramStackConfig.productName);
    Object[] arrayOfObject1 = new Object[1];
    StringBuilder localStringBuilder = new StringBuilder().append("CustomerVariations : isMultiIdentity : isMultiIdentity = ");
    boolean bool2 = "beammeto_verizon_enterprise".equalsIgnoreCase(paramStackConfig.productName);
    arrayOfObject1[0] = localStringBuilder.append(bool2).toString();
    Log.log(arrayOfObject1);
    Object[] arrayOfObject2 = new Object[1];
    arrayOfObject2[0] = ("CustomerVariations : isMultiIdentity : isMultiIdentity : productName =" + paramStackConfig.productName);
    Log.log(arrayOfObject2);
    return bool;
  }

  public static boolean isNonMultiIdentityProduct(StackConfig paramStackConfig)
  {
    // Both names are exact matches, so other names starting with these strings count as
    // non-multi-identity.
    return (!matchesProduct("beammeto_verizon_enterprise_nat", paramStackConfig)) && (!matchesProduct("beammeto_verizon_enterprise", paramStackConfig));
  }

  public static boolean isPersona(StackConfig paramStackConfig)
  {
    return isPersonaProduct(paramStackConfig);
  }

  public static boolean isPersonaProduct(StackConfig paramStackConfig)
  {
    return matchesProduct("beammeto_quanta_persona", paramStackConfig);
  }

  public static boolean isEnterpriseProduct(StackConfig paramStackConfig)
  {
    return matchesProduct("beammeto_st_enterprise", paramStackConfig);
  }

  public static boolean isClientProduct(StackConfig paramStackConfig)
  {
    // Substring test, so the "_acs" check is already covered by the first one; the test is
    // case-sensitive, unlike matchesProduct.
    return (paramStackConfig != null) && (paramStackConfig.productName != null) && ((paramStackConfig.productName.contains("beammeto_summit_client")) || (paramStackConfig.productName.contains("beammeto_summit_client_acs")) || (paramStackConfig.productName.contains("beammeto_audi_nash_lab")));
  }

  public static boolean isPrefixedProduct(StackConfig paramStackConfig)
  {
    // Case-sensitive prefix test.
    return (paramStackConfig != null) && (paramStackConfig.productName != null) && (paramStackConfig.productName.startsWith("beammeto_vfe_"));
  }

  /**
   * The native call overlay is shown unless the config turns it off.
   */
  public static boolean isOverlayVariant(StackConfig paramStackConfig)
  {
    return (paramStackConfig != null) && (!paramStackConfig.voiceCallNativeOverlayDisabled);
  }

  public static boolean matchesProduct(String paramString, StackConfig paramStackConfig)
  {
    // A null product name yields false because equalsIgnoreCase(null) is false.
    return (paramStackConfig != null) && (paramString != null) && (paramString.equalsIgnoreCase(paramStackConfig.productName));
  }

  /**
   * Joyn is part of the device's own phone app (native phone mode).
   */
  public static boolean isJoynNativelyIntegrated(StackConfig paramStackConfig)
  {
    return (paramStackConfig != null) && (paramStackConfig.nativePhoneMode);
  }

  public static boolean isVideoCallingCarrier(StackConfig paramStackConfig)
  {
    return (paramStackConfig != null) && (paramStackConfig.videoCallEnabled);
  }

  /**
   * A carrier with its own customer folder of settings.
   */
  public static boolean isCustomCarrier(StackConfig paramStackConfig)
  {
    return (paramStackConfig != null) && (paramStackConfig.customerFolder != null);
  }
}
