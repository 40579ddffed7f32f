/*
 * Runs one JavaFX test at a time: testNode, testGroup and testScene each wrap their argument until
 * testStage gets a stage, which it builds and shows on the FX thread. The caller blocks until
 * finishTest runs or the 5 s wait ends, then turns a failed assert into an exception and closes
 * the stage.
 */
package norveza.experimental.testing.impl

import norveza.core._
import norveza.all._
import javafx.stage.Stage
import javafx.scene.Scene
import javafx.scene.Group
import javafx.scene.Node
import javafx.scene.Parent

trait Starter {

	def testNode(node: => Node) : Unit = testGroup(new Group {
		children = node :: Nil
	})
	
	def testGroup(parent: => Parent) : Unit = testScene(new Scene(new Group){
		root = parent
	})
	
	def testScene(theScene: => Scene) : Unit = testStage(new Stage{
		scene = theScene
	})
	
	private var finishTestFun : () => Unit = null
	def finishTest = finishTestFun()

	private var testSuccessful = true
	private var testException : Throwable = null
	/**
	 * Failure is kept in shared fields before rethrowing, because testStage reads the flag and
	 * exception after its wait rather than catching the throw.
	 */
	def assert(x : => Boolean, message : => Any = "") {
		val result = try {
			x
		} catch {
			case e : Throwable =>
				//an exception is always a test failure
				testSuccessful = false
				throw e
		}
		if (result == false) {
			testSuccessful = false
			try {
				//throw assertion error to get a nicer stack trace.
				Predef.assert(false, message)
			} catch {
				case e : Throwable =>
					testException = e
					throw e
			}
		}
	}
	
	//only one test can run at the same time, else they interfere.
	private val onlyOneTestMonitor = new Object
	def testStage(stage : => Stage) {
		onlyOneTestMonitor synchronized {
			// Keeps the FX platform alive after the tested stage closes, so later tests can still
			// run.
			jfxApi.Platform.setImplicitExit(false)
			
			var theStage : Stage = null
			try {
				//start test
				testSuccessful = true
				val finished = new Object
				var finishedBool = false
				inFX {
					schedulerStart {
						finishTestFun = () => finished.synchronized {
							finishedBool = true
							finished.notify()
						}
						theStage = stage
					}
					schedulerStart {
						assert(theStage.isShowing == false)
						theStage.show()
					}				
				}

				//wait for finishing of the test
				finished.synchronized {
					// Skips the wait when finishTest already ran, since its notify would otherwise
					// be missed.
					if(finishedBool == false)
						finished.wait(5 s)
				}
				if (!testSuccessful)
					throw new Exception("test failed!", testException)
				if (!finishedBool)
					throw new Exception("Test timed out!")
			} finally {
				if (theStage != null)
					inFX {
						theStage.close()
					}
			}
		}
	}
}
