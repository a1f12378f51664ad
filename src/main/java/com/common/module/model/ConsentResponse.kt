package com.common.module.model

/** The server's answer to a posted consent choice; the app reads nothing from it. */
class ConsentResponse
