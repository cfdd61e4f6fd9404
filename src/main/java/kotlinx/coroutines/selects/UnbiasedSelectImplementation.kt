/*
 * Collects select clauses in a list instead of registering them at once, then shuffles and
 * registers them all just before the select runs. This way the registration order no longer
 * follows the order in which the clauses were written.
 */
package kotlinx.coroutines.selects

@PublishedApi
internal open class UnbiasedSelectImplementation<R> protected constructor() : SelectImplementation<R>(null) {
    private val clausesToRegister = mutableListOf<ClauseData>()

    /**
     * Shuffles the collected clauses and registers them in a randomized manner.
     */
    private fun shuffleAndRegisterClauses() {
        try {
            clausesToRegister.shuffle()
            clausesToRegister.forEach {
                it.register()
            }
        } finally {
            // The list is cleared even if a register call throws, so a failed attempt leaves no
            // stale clauses behind.
            clausesToRegister.clear()
        }
    }

    override fun SelectClause0.invoke(block: suspend () -> Any?) {
        // Clause0 entries carry PARAM_CLAUSE_0 as their parameter, while Clause1 entries carry
        // null.
        clausesToRegister += ClauseData(clauseObject, regFunc, processResFunc, PARAM_CLAUSE_0, block, onCancellationConstructor)
    }

    override fun <Q> SelectClause1<Q>.invoke(block: suspend (Q) -> Any?) {
        clausesToRegister += ClauseData(clauseObject, regFunc, processResFunc, null, block, onCancellationConstructor)
    }

    override suspend fun doSelect(): R {
        // All clauses must be registered before the base doSelect runs.
        shuffleAndRegisterClauses()
        return super.doSelect()
    }
}
