/*
 * Four hard-encoder configuration constants; the enum carries no fields or methods.
 */
package com.selrobex.starrtcsdk.hard_codec;

public enum StarHardEncoderConfigEnum {
    STAR_HARD_ENCODER_CONFIG_ENUM_ALL_SF,
    STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_HW_BIG_SF,
    STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_SF_BIG_HW,
    STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_HW_BIG_HW,
}
