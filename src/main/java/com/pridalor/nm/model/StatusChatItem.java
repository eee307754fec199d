package com.pridalor.nm.model;

/**
 * Chat status entry saved by Globals as a Gson list; it carries no fields yet.
 */
public class StatusChatItem {
}
