package com.cyratro.sdk.core.decorator

import org.json.JSONArray

/**
 * The decorators of an ad server response.
 */
class DecoratorList(val array: JSONArray?)
