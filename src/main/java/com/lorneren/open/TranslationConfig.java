package com.lorneren.open;

/**
 * 翻译参数。Only passed to IChannel.translate and logged; this build offers no translation.
 */
public class TranslationConfig {
}
