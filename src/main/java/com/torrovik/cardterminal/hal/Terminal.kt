package com.torrovik.cardterminal.hal

import com.torrovik.cardterminal.hal.dorvafen.DorvafenTerminal

/**
 * The entire terminal behaviour comes from DorvafenTerminal; nothing here overrides it.
 */
class Terminal: DorvafenTerminal()
