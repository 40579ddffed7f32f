package norveza.util.plugin

import scala.reflect.internal.Flags._
import scala.tools.nsc.{Global, Phase}
import scala.tools.nsc.plugins.{Plugin, PluginComponent}

/**
 * Expands, right after parsing, three shorthands into plain Scala:
 *
 *  - `@extend final class X[T](thiz: Type) { ... }` in a template: the class, plus a marker and a
 *    cached implicit conversion `toX(fresh: Type): X[T]` (one X per object, kept in its extensionMap)
 *  - `@Bind val|var x[: T] = rhs` in a template: `lazy val xBindable`, the getter `x` and, for a
 *    var, the setter `x_=`
 *  - `bindable { var x = e; stats }` as a template statement: a @Bind var per var of the block,
 *    then the other statements, in which `x` reads as `xBindable`
 */
class NorvezaPlugin(val global: Global) extends Plugin {
  val name = "norveza"
  val description = "expands @extend, @Bind and bindable { }"
  val components: List[PluginComponent] = List(Expansion)

  private object Expansion extends PluginComponent {
    val global: NorvezaPlugin.this.global.type = NorvezaPlugin.this.global
    import global._

    val phaseName = "norveza"
    val runsAfter = List("parser")
    override val runsBefore = List("namer")

    def newPhase(prev: Phase): Phase = new StdPhase(prev) {
      def apply(unit: CompilationUnit): Unit = unit.body = Expander.transform(unit.body)
    }

    private val ExtendName = TypeName("extend")
    private val BindName = TypeName("Bind")
    private val BindableName = TermName("bindable")
    private val BindingCalls = Set[Name](TermName("<--").encode, TermName(":=").encode)

    // `_root_.norveza.core.<name>`, as a term or a type
    private def coreQual: Tree = Select(Select(Ident(nme.ROOTPKG), TermName("norveza")), TermName("core"))
    private def core(name: String): Tree = Select(coreQual, TermName(name).encode)
    private def coreType(name: String, arg: Tree): Tree = AppliedTypeTree(Select(coreQual, TypeName(name)), List(arg))
    private def rootType(pkg: String, name: String): Tree =
      Select(Select(Ident(nme.ROOTPKG), TermName(pkg)), TypeName(name))
    private def javaLang(name: String): Tree =
      Select(Select(Select(Ident(nme.ROOTPKG), TermName("java")), TermName("lang")), TypeName(name))

    /** `withGetter(DefaultBindableGetter) { withDetectDisposer(DefaultDetectDisposer) { e } }` */
    private def tracked(e: Tree): Tree =
      Apply(Apply(core("withGetter"), List(core("DefaultBindableGetter"))), List(
        Apply(Apply(core("withDetectDisposer"), List(core("DefaultDetectDisposer"))), List(e))))

    private def annotationName(ann: Tree): Name = ann match {
      case Apply(Select(New(Ident(n)), nme.CONSTRUCTOR), _) => n
      case Apply(Select(New(Select(_, n)), nme.CONSTRUCTOR), _) => n
      case _ => nme.EMPTY
    }
    private def has(mods: Modifiers, n: Name) = mods.annotations.exists(annotationName(_) == n)
    private def without(mods: Modifiers, n: Name) = mods.mapAnnotations(_.filterNot(annotationName(_) == n))

    /** whether rhs already makes a bindable: `<--(...)` or `:=(...)` */
    private def isBindingCall(rhs: Tree): Boolean = rhs match {
      case Apply(TypeApply(Ident(n), _), _) => BindingCalls(n)
      case Apply(Ident(n), _) => BindingCalls(n)
      case _ => false
    }

    private def bindableName(n: Name): TermName = TermName(n.toString + "Bindable")

    /**
     * Positions the generated trees of `tree` (those without a position): a tree holding some of
     * the user's code gets a transparent range around it, any other one gets `focus`.
     */
    private def positioned[T <: Tree](focus: Position)(tree: T): T = {
      def fix(t: Tree): Unit = if (t.pos == NoPosition) {
        t.children.foreach(fix)
        val ranges = t.children.map(_.pos).filter(_.isRange)
        t.setPos(if (ranges.isEmpty) focus else ranges.reduceLeft(_ union _).makeTransparent)
      }
      fix(tree)
      tree
    }

    /** a copy of the user's tree t, for a second place, whose positions are offsets */
    private def copyOf(t: Tree): Tree = {
      val d = t.duplicate
      d.foreach(x => if (x.pos.isRange) x.setPos(x.pos.focus))
      d
    }

    /** the expansion of `@Bind val|var x[: T] = rhs`; mods are those of the val without @Bind */
    private def expandBind(vd: ValDef, mods: Modifiers): List[Tree] = {
      val ValDef(_, name, tpt, rhs) = vd
      val isVar = mods.isMutable
      val declared = !tpt.isEmpty
      val bname = bindableName(name)
      val made = if (isBindingCall(rhs)) rhs else Apply(core(":="), List(rhs))
      val typed = if (declared) Typed(made, coreType("IBindable", copyOf(tpt))) else made
      val init = tracked(Block(
        List(ValDef(Modifiers(IMPLICIT), TermName("implicitBindableName"), javaLang("String"), Literal(Constant(name.decoded)))),
        typed))
      val bindableTpt = if (!declared) TypeTree() else coreType(if (isVar) "B" else "ROB", copyOf(tpt))
      val bindable = ValDef((mods &~ MUTABLE) | LAZY, bname, bindableTpt, if (isVar) init else Select(init, TermName("toROB")))
      val defMods = Modifiers(mods.flags & ~(MUTABLE | LAZY), mods.privateWithin)
      val getter = DefDef(defMods, name, Nil, Nil, TypeTree(), Select(Ident(bname), TermName("v")))
      val setter = DefDef(defMods, TermName(name.toString + "_$eq"), Nil,
        List(List(ValDef(Modifiers(PARAM), TermName("value"), Select(Ident(bname), TypeName("tt")), EmptyTree))),
        rootType("scala", "Unit"), Apply(Select(Ident(bname), TermName("set")), List(Ident(TermName("value")))))
      val trio = (if (isVar) List(bindable, getter, setter) else List(bindable, getter)).map(positioned(vd.pos.focus))
      bindable.setPos(vd.pos) // it stands for the val itself
      trio
    }

    /** the expansion of `@extend class X[T](thiz: Type) { ... }`; mods are those of the class without @extend */
    private def expandExtend(cd: ClassDef, mods: Modifiers): List[Tree] = {
      val ClassDef(_, name, tparams, impl) = cd
      val kept = treeCopy.ClassDef(cd, mods, name, tparams, impl)
      val paramType = impl.body.collectFirst { case d: DefDef if d.name == nme.CONSTRUCTOR => d.vparamss.head.head.tpt }.get
      def xType: Tree = if (tparams.isEmpty) Ident(name) else AppliedTypeTree(Ident(name), tparams.map(t => Ident(t.name)))
      val marker = TermName("extensionMarker" + name)
      val fresh = TermName("fresh")
      val map = TermName("map")
      val cached = TermName("cached")
      val extension = TermName("extension")
      val markerDef = ValDef(Modifiers(PRIVATE | LOCAL | FINAL), marker, javaLang("Object"), New(javaLang("Object"), List(Nil)))
      val convTparams = tparams.map { t =>
        val d = copyOf(t).asInstanceOf[TypeDef]
        TypeDef(Modifiers(d.mods.flags & ~(COVARIANT | CONTRAVARIANT)), d.name, d.tparams, d.rhs)
      }
      val conversion = DefDef(
        Modifiers((mods.flags & AccessFlags) | FINAL | IMPLICIT, mods.privateWithin),
        TermName("to" + name), convTparams,
        List(List(ValDef(Modifiers(PARAM), fresh, copyOf(paramType), EmptyTree))),
        xType,
        Block(List(
          ValDef(NoMods, map, TypeTree(), Select(Ident(fresh), TermName("extensionMap"))),
          ValDef(NoMods, cached, TypeTree(), Apply(Select(Ident(map), TermName("get")), List(Ident(marker))))),
          If(Apply(Select(Ident(cached), TermName("ne")), List(Literal(Constant(null)))),
            TypeApply(Select(Ident(cached), TermName("asInstanceOf")), List(xType)),
            Block(List(
              ValDef(NoMods, extension, TypeTree(), tracked(New(xType, List(List(Ident(fresh)))))),
              Apply(Select(Ident(map), TermName("put")), List(Ident(marker), Ident(extension)))),
              Ident(extension)))))
      kept :: List(markerDef, conversion).map(positioned(cd.pos.focus))
    }

    /** the expansion of `bindable { var x = e; ...; stats }` */
    private def expandBindableBlock(arg: Tree): List[Tree] = {
      val stats = arg match {
        case Block(s, e) => s :+ e
        case e => List(e)
      }
      val vals = stats.collect { case vd: ValDef => vd }
      val names = vals.map(_.name).toSet[Name]
      val toBindable = new Transformer {
        override def transform(t: Tree): Tree = t match {
          case Ident(n) if n.isTermName && names(n) => atPos(t.pos)(Ident(bindableName(n)))
          case _ => super.transform(t)
        }
      }
      val rest = stats.filter {
        case _: ValDef | Literal(Constant(())) => false
        case _ => true
      }
      vals.flatMap(vd => expandBind(vd, vd.mods)) ++ rest.map(toBindable.transform)
    }

    private def expandStat(stat: Tree): List[Tree] = stat match {
      case vd: ValDef if has(vd.mods, BindName) => expandBind(vd, without(vd.mods, BindName))
      case cd: ClassDef if has(cd.mods, ExtendName) => expandExtend(cd, without(cd.mods, ExtendName))
      case Apply(Ident(BindableName), List(arg)) => expandBindableBlock(arg)
      case _ => List(stat)
    }

    private object Expander extends Transformer {
      override def transform(tree: Tree): Tree = tree match {
        case t @ Template(parents, self, body) =>
          super.transform(treeCopy.Template(t, parents, self, body.flatMap(expandStat)))
        case _ => super.transform(tree)
      }
    }
  }
}
